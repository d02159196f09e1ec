/* Earlier reflowable renderer: page movement and CFIs, for WebView (Chrome) 70 and later: Element.scrollTo. */
function moveTo(offset) {
    var box = document.getElementById(divContainerId);
    if (box) box.scrollTo({ left: offset, top: 0 });
}

function cfiHere(baseCfi) {
    var pt = pageStartPoint(), r = document.caretRangeFromPoint(pt.x, pt.y), node = r ? r.startContainer : document.body;
    var steps = [];
    for (var n = node; n && n.parentNode && n !== document.documentElement; n = n.parentNode) {
        if (n.id === divContainerId) continue;
        var i = 0, c;
        for (c = n.parentNode.firstChild; c && c !== n; c = c.nextSibling) if (c.nodeType === 1) i++;
        steps.unshift(n.nodeType === 1 ? (i + 1) * 2 : i * 2 + 1);
    }
    return 'epubcfi(' + baseCfi + '!/' + steps.join('/') + ':' + (r ? r.startOffset : 0) + ')';
}

function createCfiForExit(baseCfi) { JavascriptInterface.setCfiForExit(cfiHere(baseCfi)); }
function createCfiForSettingsChange(baseCfi) { JavascriptInterface.setCfiForSettingsChange(cfiHere(baseCfi)); }
function createBookmark(baseCfi) { JavascriptInterface.onBookmarkCreated(cfiHere(baseCfi)); }
