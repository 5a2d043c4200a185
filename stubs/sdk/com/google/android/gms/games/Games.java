// Stands in for Google Play Games services (com.google.android.gms.games.Games): the signed-in
// account is the device's first Google account; there are no leaderboard or achievement screens to
// show, and scores and achievements are not kept.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games
{
    public static String getCurrentAccountName(GoogleApiClient client)
    {
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return (client.isConnected() && accounts.length > 0) ? accounts[0].name : null;
    }

    public static class Leaderboards
    {
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            return null;
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
        }
    }

    public static class Achievements
    {
        public static Intent getAchievementsIntent(GoogleApiClient client)
        {
            return null;
        }

        public static void unlock(GoogleApiClient client, String achievementId)
        {
        }
    }
}
