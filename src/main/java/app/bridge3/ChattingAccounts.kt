package app.bridge3

/**
 * The account and session type the user is chatting with, as Dart last set them over
 * "fim/chatting". Both are null when no chat is open.
 */
object ChattingAccounts {
    @Volatile
    var account: String? = null
        private set

    @Volatile
    var sessionType: String? = null
        private set

    fun setAccount(account: String?, sessionType: String?) {
        this.account = account
        this.sessionType = sessionType
    }
}
