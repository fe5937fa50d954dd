package screen

/** Properties of a page; its fields marked @TrackField are added to the events it is attached to. */
interface ScreenProperties
