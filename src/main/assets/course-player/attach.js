// Called with the overlay stylesheet and the overlay script: adds the stylesheet to the page once,
// then runs the script.
(function (css, overlay) {
  if (window.VSYouTubeOverlay) return;
  var style = document.createElement('style');
  style.textContent = css;
  (document.head || document.documentElement).appendChild(style);
  overlay();
})
