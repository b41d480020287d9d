// Reader support for the EPUB reader (bookaudiovideo/EpubActivity): lays a reflowable chapter out
// in columns one screen wide, so the reader pages it by horizontal scrolling, then asks the reader
// to apply the saved progress.
function initializeReflowAble() {
    var width = window.innerWidth;
    var height = window.innerHeight;
    var columns = document.getElementById('setColumnDimensions');
    document.documentElement.style.overflow = 'hidden';
    document.body.style.margin = '0';
    columns.style.height = height + 'px';
    columns.style.webkitColumnWidth = width + 'px';
    columns.style.columnWidth = width + 'px';
    columns.style.webkitColumnGap = '0px';
    columns.style.columnGap = '0px';
    window.location = 'js:setPageProgress';
}
