// Stand-in for camera-pipe's CameraInterop.CaptureSessionListener (renamed
// app.session.CaptureSessionListener): a listener type the config may hold.
package app.session

interface CaptureSessionListener
