/*
 * A serialized item looks like {"Game":"Football","Level":"Pro"}. level has no getter, so only
 * Gson reads it, through its field.
 */
package im.vtt.gamerz.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A game and the player's level in it. Gson sends it with the keys the server uses for a player's
 * interests ("Game", "Level"). getName/getGame/getGameName read the same value.
 */
public class SelectedInterest {
    @SerializedName("Game")
    private String game;
    @SerializedName("Level")
    private String level;

    public SelectedInterest(String game, String level) {
        this.game = game;
        this.level = level;
    }

    public String getGame() {
        return game;
    }

    public String getGameName() {
        return game;
    }

    public String getName() {
        return game;
    }
}
