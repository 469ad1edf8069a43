// Stand-ins for camera-pipe classes (renamed app.camera.config.I_2, m0_2): only types here.
package app.camera.config

class I_2
class m0_2
