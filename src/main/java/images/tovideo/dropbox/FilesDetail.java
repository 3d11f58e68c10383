/*
 * Holds one Dropbox grid entry as LoadFiles builds it: the name shown for folders (empty for
 * files), the thumbnail or folder-icon bitmap, the Dropbox path that serves as the selection key
 * in Utils.arrlink, and the folder flag that decides whether a tap opens the entry or picks it.
 */
package images.tovideo.dropbox;

import android.graphics.Bitmap;

public class FilesDetail  {
     String name;
    Bitmap thumbnails;
     String path;
     boolean isDir;
     int pos;
     public FilesDetail(String name,Bitmap thumbnails,String path,boolean isDir) {
         this.name=name;
         this.thumbnails =thumbnails;
         this.path=path;
         // pos starts at -1, and nothing in this class changes it afterwards.
         this.pos=-1;
         this.isDir=isDir;
     }

     public String getName(){
    	 return name;
     }
     public void setName(String name){
         this.name=name;
     }

     public Bitmap getBitmap(){
         return thumbnails;
     }
     public void setBitmap(Bitmap thumbnails){
         this.thumbnails=thumbnails;
     }

     public String getPath(){
         return path;
     }
     public void setpath(String path){
         this.path=path;
     }



     public int getPos() {
         return pos;
     }


     public boolean getisDir(){
         return isDir;
     }

 }
