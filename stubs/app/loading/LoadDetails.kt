// Stand-in for media3's LoadEventInfo (renamed app.loading.LoadDetails): only passed along.
package app.loading

class LoadDetails
