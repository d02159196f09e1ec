/*
 * Read-along playback for fixed layout pages. Two hosts load it:
 * 1) fixed-layout-reader.html, where the page is the iframe "page": play(), pause(),
 *    resetPlayback() and setPlaybackSpeed(speed) drive the page's audio element, and
 *    JavascriptInterface.onPageComplete() reports its end (at once for a page without audio).
 * 2) a page served by the runtime server: setupPage(...) sets port, mediaActiveClass, json (the
 *    SMIL pars as [{"text": "file#id", "clipBegin": ms, "clipEnd": ms}]) and the names of the two
 *    JavascriptInterface callbacks, then calls initialize(). connect() opens a WebSocket on
 *    ws://127.0.0.1:<port>/websocket whose messages are the playback time in ms; each time marks
 *    the par that holds it with mediaActiveClass.
 */
var port = 0, mediaActiveClass = '', json = '[]', setupCompleteCallback = '', textHighlightCompleteCallback = '';
var readAlong = { speed: 1.0, pars: [], socket: null, done: false };

function pageWindow() {
    var frame = document.getElementById('page');
    return frame ? frame.contentWindow : window;
}

function pageAudioElement() {
    var w = pageWindow();
    try { return w.pageAudio ? w.pageAudio() : w.document.querySelector('audio, video'); } catch (e) { return null; }
}

function play() {
    var audio = pageAudioElement();
    if (!audio) {
        JavascriptInterface.onPageComplete();
        return;
    }
    audio.playbackRate = readAlong.speed;
    audio.onended = function () { JavascriptInterface.onPageComplete(); };
    audio.play();
}

function pause() {
    var audio = pageAudioElement();
    if (audio) audio.pause();
}

function resetPlayback() {
    var audio = pageAudioElement();
    if (audio) {
        audio.pause();
        audio.currentTime = 0;
    }
}

function setPlaybackSpeed(speed) {
    readAlong.speed = speed;
    var audio = pageAudioElement();
    if (audio) audio.playbackRate = speed;
}

function initialize() {
    try { readAlong.pars = typeof json === 'string' ? JSON.parse(json) : (json || []); } catch (e) { readAlong.pars = []; }
    readAlong.done = false;
    if (setupCompleteCallback && JavascriptInterface[setupCompleteCallback]) JavascriptInterface[setupCompleteCallback](0);
}

function highlightAt(time) {
    var i, par, id, marked = document.getElementsByClassName(mediaActiveClass);
    while (mediaActiveClass && marked.length) marked[0].classList.remove(mediaActiveClass);
    for (i = 0; i < readAlong.pars.length; i++) {
        par = readAlong.pars[i];
        if (time >= par.clipBegin && time < par.clipEnd) {
            id = String(par.text || '').split('#')[1];
            if (id && document.getElementById(id)) document.getElementById(id).classList.add(mediaActiveClass);
            return;
        }
    }
    par = readAlong.pars[readAlong.pars.length - 1];
    if (par && time >= par.clipEnd && !readAlong.done) {
        readAlong.done = true;
        if (textHighlightCompleteCallback && JavascriptInterface[textHighlightCompleteCallback]) JavascriptInterface[textHighlightCompleteCallback]();
    }
}

function connect() {
    disconnect();
    readAlong.socket = new WebSocket('ws://127.0.0.1:' + port + '/websocket');
    readAlong.socket.onmessage = function (event) { highlightAt(parseInt(event.data, 10)); };
}

function disconnect() {
    if (readAlong.socket) readAlong.socket.close();
    readAlong.socket = null;
}
