// Stand-in for CameraX's ProcessingRequest (renamed): a capture request and its id.
package pipeline

class CaptureRequestInfo(@JvmField val requestId: Int)
