// Stand-in for CameraX's CaptureConfig (renamed request.CaptureConfig): only a type here.
package request

class CaptureConfig
