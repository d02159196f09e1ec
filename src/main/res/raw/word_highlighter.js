/*
 * Read-along helpers inside a fixed layout page (FixedLayoutControllerImpl adds this script to each
 * page's head). The reader page (fixed-layout-reader.html) calls them through the frame's window.
 */
function highlightElement(id, className) {
    clearHighlights(className);
    var element = document.getElementById(id);
    if (element) element.classList.add(className);
    return !!element;
}

function clearHighlights(className) {
    var marked = document.getElementsByClassName(className);
    while (marked.length) marked[0].classList.remove(className);
}

function pageAudio() { return document.querySelector('audio, video'); }
