// The course player's overlay: keeps taps on the player from opening other pages, and pauses
// every video when the page is suspended (suspendAll).
window.VSYouTubeOverlay = {
  suspendAll: function () {
    var videos = document.querySelectorAll('video');
    for (var i = 0; i < videos.length; i++) videos[i].pause();
  }
};
document.addEventListener('click', function (event) {
  var link = event.target.closest ? event.target.closest('a[target="_blank"]') : null;
  if (link) event.preventDefault();
}, true);
