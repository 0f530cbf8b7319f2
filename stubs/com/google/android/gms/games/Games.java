// Stand-in for Google Play Games: the service is not rebuilt here. It keeps the account signed in
// for this app, the best score of each leaderboard and the unlocked achievements in memory.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	private static final String TAG = "PlayGames";

	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	// The account signed in for this app, empty while none is; set where the user picks one.
	public static String accountName = "";
	public static String playerId = "";
	public static String displayName = "";

	public static void signOut(GoogleApiClient client) {
		checkConnected(client);
		accountName = "";
		playerId = "";
		displayName = "";
	}

	public static String getCurrentAccountName(GoogleApiClient client) {
		checkConnected(client);
		return accountName;
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			checkConnected(client);
			return new Player(playerId, displayName);
		}
	}

	public static final class Leaderboards {
		public static final Map<String, Long> bestScores = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best) {
				bestScores.put(leaderboardId, score);
			}
			Log.i(TAG, "score " + score + " on " + leaderboardId + ", best " + bestScores.get(leaderboardId));
		}
	}

	public static final class Achievements {
		public static final Set<String> unlocked = new HashSet<String>();

		public static void unlock(GoogleApiClient client, String achievementId) {
			checkConnected(client);
			unlocked.add(achievementId);
			Log.i(TAG, "unlocked " + achievementId);
		}
	}
}
