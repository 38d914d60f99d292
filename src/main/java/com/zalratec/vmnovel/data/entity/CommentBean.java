/*
 * Plain holder for one book comment filled from the server reply; callers read every field through
 * a getter, and only likes and is_praise can be changed afterwards, through setters.
 */
package com.zalratec.vmnovel.data.entity;

/** score is out of 10; is_praise 1 = liked by this user. */
public class CommentBean {
    private int id;
    private int book_id;
    private String nickname;
    private String pic;
    private int score;
    private String content;
    private String create_time;
    private int likes;
    private String reply_msg;
    private int is_praise;

    public int getId() {
        return id;
    }

    public int getBook_id() {
        return book_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic() {
        return pic;
    }

    public int getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getReply_msg() {
        return reply_msg;
    }

    /**
     * Named after the field rather than as a Java bean getter, it returns the raw int flag.
     */
    public int is_praise() {
        return is_praise;
    }

    /**
     * Takes the raw int, so any value, not only 0 or 1, is stored.
     */
    public void set_praise(int is_praise) {
        this.is_praise = is_praise;
    }
}
