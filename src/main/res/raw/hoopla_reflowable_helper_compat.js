/* Reflowable reader helpers, for WebView (Chrome) before 70: no Element.closest. */
function selectedText() {
    var sel = window.getSelection();
    return sel ? String(sel).replace(/^\s+|\s+$/g, '') : '';
}

function linkOf(element) {
    for (var e = element; e && e.nodeType === 1; e = e.parentNode) {
        if (e.tagName.toLowerCase() === 'a' && e.getAttribute('href')) return e;
    }
    return null;
}
