// The course player's overlay: pauses every video when the page is suspended (suspendAll).
window.VSYouTubeOverlay = {
  suspendAll: function () {
    var videos = document.querySelectorAll('video');
    for (var i = 0; i < videos.length; i++) videos[i].pause();
  }
};
