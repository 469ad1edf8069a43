// Stand-in for the backported-fixes alias source (renamed aliases.AliasSource): only a type here.
package aliases

interface AliasSource
