/* Earlier reflowable renderer: reader settings, selection and images, shared by both layouts. */
function setStyle(name, value) {
    document.documentElement.style.setProperty(name, value, 'important');
    document.body.style.setProperty(name, value, 'important');
    renderer.recount();
    renderer.show(Math.min(renderer.page, renderer.count - 1));
}

function setFont(family) { setStyle('font-family', family); }
function setFontSize(size) { setStyle('font-size', size + 'px'); }
function setJustification(alignment) { setStyle('text-align', alignment); }
function setMargin(margin) { setStyle('padding', '0 ' + margin + 'px'); }
function setLineSpacing(height) { setStyle('line-height', String(height)); }
function setTextColor(color) { setStyle('color', color); }
function setTheme(textColor, backgroundColor) {
    setStyle('color', textColor);
    setStyle('background-color', backgroundColor);
}

function selectedText() {
    var sel = window.getSelection();
    return sel ? sel.toString().trim() : '';
}

function getSelectedTextForLookup() { JavascriptInterface.setLookupText(selectedText()); }
function getSelectedTextForSearch() { JavascriptInterface.setSearchText(selectedText()); }

function unhighlightText() {
    var marks = document.getElementsByClassName(searchResultHighlightClassName);
    while (marks.length) marks[0].classList.remove(searchResultHighlightClassName);
}

document.addEventListener('click', function (event) {
    if (event.target && event.target.tagName && event.target.tagName.toLowerCase() === 'img') {
        JavascriptInterface.displayImage(event.target.src);
    }
}, false);
