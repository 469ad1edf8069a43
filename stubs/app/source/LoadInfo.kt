// Stand-in for media3's MediaLoadData (renamed app.source.LoadInfo): the type of data loaded.
package app.source

class LoadInfo(val dataType: Int)
