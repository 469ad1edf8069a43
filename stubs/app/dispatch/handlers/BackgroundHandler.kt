// Stand-in for a renamed library handler: only its type is used.
package app.dispatch.handlers

class BackgroundHandler
