/* Reflowable reader, scrolled layout: a page is one window height of the chapter. */
function pageStep() { return windowHeight > 0 ? windowHeight : window.innerHeight; }

function countPages() { return Math.max(1, Math.ceil(document.documentElement.scrollHeight / pageStep())); }

function showPage(index) {
    window.scrollTo(0, index * pageStep());
    reader.page = index;
}

function pageOfRange(range) {
    return Math.max(0, Math.floor((range.getBoundingClientRect().top + window.scrollY) / pageStep()));
}

function pageStartPoint() { return { x: bodyMarginRL + 1, y: 1 }; }

var scrollTimer = 0;
window.addEventListener('scroll', function () {
    clearTimeout(scrollTimer);
    scrollTimer = setTimeout(function () {
        var bottom = window.scrollY + window.innerHeight >= document.documentElement.scrollHeight - 2;
        reader.page = Math.min(reader.pageCount - 1, Math.round(window.scrollY / pageStep()));
        JavascriptInterface.setPreviousChapterButtonVisible(window.scrollY <= 0);
        JavascriptInterface.setNextChapterButtonVisible(bottom);
        reportLocation();
    }, 150);
}, false);

window.addEventListener('load', function () {
    startReader();
    JavascriptInterface.setPreviousChapterButtonVisible(window.scrollY <= 0);
    JavascriptInterface.setNextChapterButtonVisible(reader.pageCount === 1);
}, false);
