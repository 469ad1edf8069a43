// Stand-in for CameraX's ImageCapture.OutputFileResults (renamed): the saved file's location.
package app.output

class OutputResults(val savedUri: Any?)
