/*
 * Earlier reflowable renderer, scrolled layout: a page is one window height. Follows the globals
 * that HtmlUtils writes. Calls go back through window.JavascriptInterface.
 */
var renderer = {
    page: 0,
    count: 1,
    step: function () { return windowHeight > 0 ? windowHeight : window.innerHeight; },
    recount: function () { this.count = Math.max(1, Math.ceil(document.documentElement.scrollHeight / this.step())); },
    show: function (index) {
        this.page = Math.max(0, Math.min(index, this.count - 1));
        window.scrollTo(0, this.page * this.step());
        JavascriptInterface.setPage(this.page + 1);
    },
    nextPage: function () { if (this.page + 1 < this.count) this.show(this.page + 1); else JavascriptInterface.loadNextChapter(); },
    previousPage: function () { if (this.page > 0) this.show(this.page - 1); else JavascriptInterface.loadPreviousChapter(); }
};

function pageStartPoint() { return { x: bodyMarginRL + 1, y: 1 }; }

window.addEventListener('load', function () {
    var m = /[?&]page=(\d+)/.exec(window.location.search);
    renderer.recount();
    renderer.show(m ? parseInt(m[1], 10) - 1 : 0);
    JavascriptInterface.onPagesCalculated(renderer.page + 1, renderer.count);
}, false);
