package interfaces;

/**
 * Callbacks through which the tasks report their result to the screen that started them.
 */
public class Interfaces {

	public interface OneClickRallyInterface {
		/**
		 * nbMenWin is the men won, -2 when the server answered too_soon; latitude and longitude are
		 * the square's E6 corner.
		 */
		void onSuccessOneClickRally(int nbMenWin, int latitude, int longitude, String valeurDebug);

		void onNoSuccessOneClickRally();

		/**
		 * Called as a rally starts, to clear what the last one left on screen.
		 */
		void resetAsyncInfo();
	}

	public interface MessageDeleteCallback {
		void onMsgDeleteSucess();

		void onMsgDeleteNoSucess();
	}

	public interface BlacklistPlayerCallBack {
		void onSucessBlacklist();

		void onFailBlacklist(String error);
	}

	public interface OptionMessageDialogCallBack {
		void onSucess();

		void onNoSucess();
	}

	public interface PlayerBlockCallback {
		void onPlayerBlockSuccess();

		void onPlayerBlockFailure();
	}
}
