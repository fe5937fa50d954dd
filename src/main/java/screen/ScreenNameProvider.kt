package screen

/** Implemented by activities that name their page. */
interface ScreenNameProvider {
    val screenName: String
    val screenProperties: ScreenProperties?
}
