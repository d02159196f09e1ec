/* Reflowable reader, paged layout: the CSS columns of the container are the pages. */
function pageStep() { return spreadWidth > 0 ? spreadWidth : windowWidth; }

function countPages() {
    var box = container();
    return box ? Math.max(1, Math.ceil((box.scrollWidth - 1) / pageStep())) : 1;
}

function showPage(index) {
    var box = container();
    if (box) box.scrollLeft = index * pageStep();
    reader.page = index;
}

function pageOfRange(range) {
    var box = container(), rect = range.getBoundingClientRect();
    if (!box) return 0;
    return Math.max(0, Math.floor((rect.left - box.getBoundingClientRect().left + box.scrollLeft) / pageStep()));
}

function pageStartPoint() { return { x: bodyMarginRL + 1, y: bodyMarginTB + 1 }; }

window.addEventListener('load', function () { startReader(); }, false);
