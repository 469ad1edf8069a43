// Stand-in for camera-pipe's capture-session state callback (renamed app.state): only a type here.
package app.state

interface StateCallback
