// Stand-in for camera-pipe's compatibility id (renamed app.capture.CompatId): only a type here.
package app.capture

class CompatId
