package com.dordalix.cool1001games.models;

/**
 * One catalog entry. type is "game", "promo" or anything else; game is the game URL (a language
 * code gets appended) or, for a promo, the link opened outside the app.
 */
public class GameModel {

    private final String type;
    private final String name;
    private final String image;
    private final String game;

    public GameModel(String type, String name, String image, String game) {
        this.type = type;
        this.name = name;
        this.image = image;
        this.game = game;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getGame() {
        return game;
    }
}
