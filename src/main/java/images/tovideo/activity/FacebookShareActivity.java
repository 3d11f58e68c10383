/*
 * Declares an empty class with no fields or methods.
 */
package images.tovideo.activity;

public class FacebookShareActivity {

}
