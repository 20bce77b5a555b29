/*
 * Holds one emoji's character string and int id, plus a shared static table of 30 drawable
 * resource ids.
 */
package com.tornenex.tracker.model;

import com.tornenex.c01tracker.R;

public class ChatEmoji {

    private String character;
    private int id;
    /**
     * The table is public and not final, so any code can replace it or change its entries for
     * every user. Nothing in this class ties id or character to a position in it.
     */
    public static int[] emojis=new int[]{
            R.drawable.emoji_e011,
            R.drawable.emoji_e056,
            R.drawable.emoji_e059,
            R.drawable.emoji_e106,
            R.drawable.emoji_e107,
            R.drawable.emoji_e108,
            R.drawable.emoji_e312,
            R.drawable.emoji_e402,
            R.drawable.emoji_e403,
            R.drawable.emoji_e404,
            R.drawable.emoji_e408,
            R.drawable.emoji_e409,
            R.drawable.emoji_e40b,
            R.drawable.emoji_e40d,
            R.drawable.emoji_e40e,
            R.drawable.emoji_e410,
            R.drawable.emoji_e411,
            R.drawable.emoji_e412,
            R.drawable.emoji_e414,
            R.drawable.emoji_e415,
            R.drawable.emoji_e416,
            R.drawable.emoji_e418,
            R.drawable.emoji_e00e,
            R.drawable.emoji_e052,
            R.drawable.emoji_e10b,
            R.drawable.emoji_e112,
            R.drawable.emoji_e306,
            R.drawable.emoji_e33e,
            R.drawable.emoji_e420,
            R.drawable.emoji_e52b};

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getCharacter() {
        return character;
    }
    public void setCharacter(String character) {
        this.character = character;
    }

}
