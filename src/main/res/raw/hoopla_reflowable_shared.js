/*
 * Reflowable reader, shared part. The app writes the layout globals (spreadWidth, bodyMarginRL,
 * bodyMarginTB, windowWidth, windowHeight, divContainerId, the *UrlParamId names,
 * defaultHighlightCssClassName, searchResultHighlightClassName, columnWidth) ahead of the layout
 * script (horizontal or vertical), which defines countPages, showPage, pageOfRange and
 * pageStartPoint. Calls go back through window.JavascriptInterface.
 * A CFI here is "epubcfi(<baseCfi>!<path>:<offset>)", a range "epubcfi(<baseCfi>!,<start>,<end>)".
 */
var reader = { base: '', page: 0, pageCount: 1, gestures: true, bookmarks: [], highlights: {},
    highlightClass: defaultHighlightCssClassName, params: {} };

function readPayload() {
    var m = /[?&]payload=([^&#]*)/.exec(window.location.search);
    if (!m) return {};
    try { return JSON.parse(atob(decodeURIComponent(m[1]).replace(/\s/g, ''))); } catch (e) { return {}; }
}

function container() { return document.getElementById(divContainerId); }

function cfiPath(node) {
    var steps = [], box = container();
    while (node && node.parentNode && node !== document.documentElement) {
        var p = node.parentNode, i = 0, c;
        if (node !== box) {
            if (node.nodeType === 1) {
                for (c = p.firstElementChild; c && c !== node; c = c.nextElementSibling) i++;
                steps.unshift((i + 1) * 2);
            } else {
                for (c = p.firstChild; c && c !== node; c = c.nextSibling) if (c.nodeType === 1) i++;
                steps.unshift(i * 2 + 1);
            }
        }
        node = p;
    }
    return '/' + steps.join('/');
}

function pointCfi(node, offset) { return cfiPath(node) + ':' + (offset || 0); }
function makeCfi(node, offset) { return 'epubcfi(' + reader.base + '!' + pointCfi(node, offset) + ')'; }
function makeRangeCfi(r) {
    return 'epubcfi(' + reader.base + '!,' + pointCfi(r.startContainer, r.startOffset) + ',' +
        pointCfi(r.endContainer, r.endOffset) + ')';
}

function resolvePoint(path) {
    var node = document.documentElement, parts = path.split(':'), steps = parts[0].split('/'), i, k, c;
    for (i = 0; i < steps.length; i++) {
        var step = parseInt(steps[i], 10);
        if (isNaN(step)) continue;
        if (node === document.body && container()) node = container();
        if (step % 2 === 0) {
            for (c = node.firstElementChild, k = 1; c && k < step / 2; k++) c = c.nextElementSibling;
        } else {
            for (c = node.firstChild, k = 0; c; c = c.nextSibling) {
                if (c.nodeType === 1) k++;
                else if (k === (step - 1) / 2 && c.nodeType === 3) break;
            }
        }
        if (!c) break;
        node = c;
    }
    var offset = parseInt(parts[1] || '0', 10) || 0;
    return { node: node, offset: node.nodeType === 3 ? Math.min(offset, node.length) : 0 };
}

/* A Range for a point or range CFI, or null. */
function rangeFromCfi(cfi) {
    try {
        var inner = cfi.substring(cfi.indexOf('!') + 1, cfi.lastIndexOf(')') < 0 ? cfi.length : cfi.lastIndexOf(')'));
        var parts = inner.split(','), r = document.createRange();
        var start = resolvePoint(parts.length === 3 ? parts[0] + parts[1] : parts[0]);
        var end = parts.length === 3 ? resolvePoint(parts[0] + parts[2]) : start;
        r.setStart(start.node, start.offset);
        r.setEnd(end.node, end.offset);
        return r;
    } catch (e) { return null; }
}

function currentCfi() {
    var pt = pageStartPoint(), r = document.caretRangeFromPoint ? document.caretRangeFromPoint(pt.x, pt.y) : null;
    return r ? makeCfi(r.startContainer, r.startOffset) : makeCfi(document.body, 0);
}

function activeBookmark() {
    for (var i = 0; i < reader.bookmarks.length; i++) {
        var r = rangeFromCfi(reader.bookmarks[i]);
        if (r && pageOfRange(r) === reader.page) return reader.bookmarks[i];
    }
    return '';
}

function reportLocation() {
    JavascriptInterface.onLocationUpdate(reader.page, reader.pageCount, currentCfi(), activeBookmark());
}

function goToPage(index) {
    showPage(Math.max(0, Math.min(index, reader.pageCount - 1)));
    reportLocation();
}

function nextPage() {
    if (reader.page + 1 < reader.pageCount) goToPage(reader.page + 1);
    else JavascriptInterface.onNextChapter();
}

function previousPage() {
    if (reader.page > 0) goToPage(reader.page - 1);
    else JavascriptInterface.onPreviousChapter();
}

/* Highlights are boxes behind the text, one per line box, in the layer of the page. */
function drawRange(cfi, cls) {
    var r = rangeFromCfi(cfi), host = container() || document.body, rects, i;
    if (!r) return;
    var origin = host.getBoundingClientRect(), sx = host === document.body ? window.scrollX : host.scrollLeft,
        sy = host === document.body ? window.scrollY : host.scrollTop;
    if (host === document.body) origin = { left: 0, top: 0 };
    rects = r.getClientRects();
    for (i = 0; i < rects.length; i++) {
        var d = document.createElement('div');
        d.className = cls;
        d.setAttribute('data-cfi', cfi);
        d.style.left = (rects[i].left - origin.left + sx) + 'px';
        d.style.top = (rects[i].top - origin.top + sy) + 'px';
        d.style.width = rects[i].width + 'px';
        d.style.height = rects[i].height + 'px';
        host.appendChild(d);
    }
}

function eraseRange(cfi) {
    var boxes = document.querySelectorAll('div[data-cfi]'), i;
    for (i = 0; i < boxes.length; i++) {
        if (cfi === null || boxes[i].getAttribute('data-cfi') === cfi) boxes[i].parentNode.removeChild(boxes[i]);
    }
}

function redrawHighlights() {
    eraseRange(null);
    for (var cfi in reader.highlights) drawRange(cfi, reader.highlights[cfi]);
}

function applyHighlights(json) {
    var list = JSON.parse(json), i;
    reader.highlights = {};
    for (i = 0; i < list.length; i++) if (list[i].cfi) reader.highlights[list[i].cfi] = list[i].decoration || reader.highlightClass;
    redrawHighlights();
}

function createHighlight() {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return;
    var r = sel.getRangeAt(0), cfi = makeRangeCfi(r), text = sel.toString();
    reader.highlights[cfi] = reader.highlightClass;
    drawRange(cfi, reader.highlightClass);
    sel.removeAllRanges();
    JavascriptInterface.onHighlightCreated(cfi, reader.page, text, '[]');
}

function deleteHighlight(cfi) { delete reader.highlights[cfi]; eraseRange(cfi); }
function updateHighlight(cfi, cls) { reader.highlights[cfi] = cls; eraseRange(cfi); drawRange(cfi, cls); }
function updateDefaultHighlightStyle(cls) { reader.highlightClass = cls; }

function clearSearchResults() {
    var boxes = document.getElementsByClassName(searchResultHighlightClassName);
    while (boxes.length) boxes[0].parentNode.removeChild(boxes[0]);
}

function setBookmarks(json) {
    reader.bookmarks = JSON.parse(json);
    JavascriptInterface.setActiveBookmark(activeBookmark());
}

function createBookmark() {
    var cfi = currentCfi(), r = rangeFromCfi(cfi), snippet = '';
    if (r && r.startContainer.nodeType === 3) snippet = r.startContainer.data.substring(r.startOffset, r.startOffset + 100);
    reader.bookmarks.push(cfi);
    JavascriptInterface.onBookmarkCreated(cfi, reader.page, snippet.trim());
}

function deleteActiveBookmark() {
    var cfi = activeBookmark();
    reader.bookmarks = reader.bookmarks.filter(function (b) { return b !== cfi; });
    JavascriptInterface.setActiveBookmark('');
}

function setTouchGesturesEnabled(enabled) { reader.gestures = enabled; }
function onSelectionStop() { reader.gestures = false; }

function getSelectedTextForDictionaryLookUp() { JavascriptInterface.onTextSelectedForDictionaryLookup(selectedText()); }
function getSelectedTextForWebSearch() { JavascriptInterface.onTextSelectedForWebSearch(selectedText()); }

function startReader() {
    var p = reader.params = readPayload(), page = 0, r;
    reader.base = p[baseCfiUrlParamId] || '';
    reader.pageCount = countPages();
    if (p[lastPageUrlParamId]) page = reader.pageCount - 1;
    else if (typeof p[pageUrlParamId] === 'number') page = p[pageUrlParamId];
    if (p[anchorUrlParamId] && document.getElementById(p[anchorUrlParamId])) {
        r = document.createRange();
        r.selectNode(document.getElementById(p[anchorUrlParamId]));
        page = pageOfRange(r);
    }
    if (p[cfiUrlParamId] && (r = rangeFromCfi(p[cfiUrlParamId]))) {
        page = pageOfRange(r);
        if (p[searchResultUrlParamId]) drawRange(p[cfiUrlParamId], searchResultHighlightClassName);
    }
    showPage(Math.max(0, Math.min(page, reader.pageCount - 1)));
    document.addEventListener('click', onReaderClick, false);
    JavascriptInterface.onPageReady(reader.page, reader.pageCount, currentCfi(), activeBookmark());
}

function onReaderClick(event) {
    var link = linkOf(event.target);
    if (link) {
        event.preventDefault();
        JavascriptInterface.onLinkClicked(link.getAttribute('href'));
        return;
    }
    var boxes = document.querySelectorAll('div[data-cfi]'), i;
    for (i = 0; i < boxes.length; i++) {
        var b = boxes[i].getBoundingClientRect();
        if (event.clientX >= b.left && event.clientX <= b.right && event.clientY >= b.top && event.clientY <= b.bottom &&
            reader.highlights[boxes[i].getAttribute('data-cfi')]) {
            JavascriptInterface.onHighlightClicked(boxes[i].getAttribute('data-cfi'));
            return;
        }
    }
    if (reader.gestures) JavascriptInterface.onScreenTapped();
    reader.gestures = true;
}
