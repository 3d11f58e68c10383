/*
 * Holds an image URL and its like count; the fields start as null and 0 until the setters assign
 * them.
 */
package images.tovideo.ideas;

public class QuaterFBObject {
    String imgUrl;
    int likeCount;
    public QuaterFBObject(){

    }
    public void setImgUrl(String imgUrl){
        this.imgUrl= imgUrl;
    }
    public void setLikeCount(int likeCount){
        this.likeCount= likeCount;
    }
    public String getImgUrl(){
        return imgUrl;
    }
    public int getLikeCount(){
        return likeCount;
    }
}
