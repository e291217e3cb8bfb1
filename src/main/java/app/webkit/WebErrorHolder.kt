package app.webkit

/** A web resource error of the compat client. */
class WebErrorHolder
