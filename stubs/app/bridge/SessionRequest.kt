// Stand-in for camera-pipe's capture-session request (renamed app.bridge): only a type here.
package app.bridge

class SessionRequest
