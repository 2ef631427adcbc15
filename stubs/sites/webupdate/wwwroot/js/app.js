// added by the web update
window.appVersion = "1.0.1";
