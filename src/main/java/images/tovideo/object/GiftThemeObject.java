/*
 * Plain mutable holder of a name, an isAdd flag and an integer fixval.
 */
package images.tovideo.object;

public class GiftThemeObject {
    public Boolean isAdd;
    public String name;
    public int fixval;
}
