/*
 * Carries one published review as public, mutable fields that the constructor fills in its
 * parameter order, from id through display_name; callers read them directly and may overwrite
 * them.
 */
package privaza.android.baselib.model.integrations;

import java.io.Serializable;

/**
 * One published review of a product.
 */
public class ReviewlistModel implements Serializable {

    public String id;
    /**
     * score is boxed and may be null, while the two vote counts are plain ints and always hold a
     * number.
     */
    public Integer score;
    public int votes_up;
    public int votes_down;
    public String content;
    public String title;
    public String created_at;
    public String product_id;
    public String display_name;

    public ReviewlistModel(String id, Integer score, int votes_up, int votes_down, String content, String title, String created_at, String product_id, String display_name) {
        this.id = id;
        this.score = score;
        this.votes_up = votes_up;
        this.votes_down = votes_down;
        this.content = content;
        this.title = title;
        this.created_at = created_at;
        this.product_id = product_id;
        this.display_name = display_name;
    }
}
