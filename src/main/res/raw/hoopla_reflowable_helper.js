/* Reflowable reader helpers, for WebView (Chrome) 70 and later. */
function selectedText() {
    var sel = window.getSelection();
    return sel ? sel.toString().trim() : '';
}

function linkOf(element) {
    return element && element.closest ? element.closest('a[href]') : null;
}
