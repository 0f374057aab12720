/**
 * Handles server replies for an AccountScreen. The dialog is reset first; then status 0 updates
 * the screen according to the command id, and any other status shows the reply data as an error.
 * Command 3 reads nickname, coin and discount from the data and switches to state 1. The raw reply
 * is printed in every case.
 */
final class ServerReplyHandler extends NetworkController {
   private AccountScreen owner;

   ServerReplyHandler(AccountScreen theOwner) {
      this.owner = theOwner;
   }

   public final void onReply(int commandId, int status, String data) {
      AccountScreen.getDialog(this.owner).reset();
      if(status == 0) {
         // Command 3 records the logged-in account, 5 (the quote) and 4 (the payment) show the
         // server's message above the page's button.
         if(commandId == 3) {
            AccountScreen.setLoggedIn(this.owner, true);
            AccountScreen.setNickname(this.owner, Config.readString(data, "nickname"));
            AccountScreen.setCoin(this.owner, Config.getInt(data, "coin"));
            AccountScreen.setDiscount(this.owner, Config.getInt(data, "discount"));
            AccountScreen.setState(this.owner, (byte) 1);
            AccountScreen.showAccount(this.owner);
         } else if(commandId == 5) {
            AccountScreen.getDialog(this.owner).setItems(AccountScreen.getItems(this.owner));
            AccountScreen.setMessage(this.owner, data);
            // The quote reply goes to state 4 and the payment reply to state 3. Other command ids
            // with status 0 change nothing beyond the reset.
            AccountScreen.setState(this.owner, (byte) 4);
         } else if(commandId == 4) {
            AccountScreen.getDialog(this.owner).setItems(AccountScreen.getItems(this.owner));
            AccountScreen.setMessage(this.owner, data);
            AccountScreen.setState(this.owner, (byte) 3);
         }
      } else {
         AccountScreen.getDialog(this.owner).showError(data);
      }

      System.out.println(data);
   }
}
