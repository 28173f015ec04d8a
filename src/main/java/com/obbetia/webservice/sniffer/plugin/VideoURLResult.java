/*
 * Collects playback URLs for up to three quality levels (LD, SD, HD), each with an optional format
 * string, plus a video id. A level counts as present exactly when its URL is non-null, and that
 * check drives isEmpty and toString. clone copies all seven fields into a new instance.
 */
package com.obbetia.webservice.sniffer.plugin;

public class VideoURLResult {
    private String videoURLLD = null;
    private String videoFormatLD = null;
    private String videoURLSD = null;
    private String videoFormatSD = null;
    private String videoURLHD = null;
    private String videoFormatHD = null;
    private String videoId = null;
    
    public void setURLLD(String url){
        this.videoURLLD = url;
    } 
    
    public String getVideoURLLD(){
        return this.videoURLLD;
    }
    
    public void setFormatLD(String format){
        this.videoFormatLD=format;
    }
    
    public String getFormatLD(){
    	return this.videoFormatLD;	
    }
    
    /**
     * Presence is a null test only, so an empty-string URL still counts as present.
     */
    public boolean hasURLLD(){
        return (this.videoURLLD != null);
    }
    
    public void setURLSD(String url){
        this.videoURLSD = url;
    }
    
    public String getVideoURLSD(){
        return this.videoURLSD;
    } 
    
    public void setFormatSD(String format){
        this.videoFormatSD = format;
    }
    
    public String getFormatSD(){
    	return this.videoFormatSD;	
    }
    
    public boolean hasURLSD(){
        return (this.videoURLSD != null);
    }
    
    public void setURLHD(String url){
        this.videoURLHD = url;
    }
    
    public String getVideoURLHD(){
        return this.videoURLHD;
    }
    
    public void setFormatHD(String format){
        this.videoFormatHD = format;
    }
    
    public String getFormatHD(){
    	return this.videoFormatHD;	
    }
    
    public boolean hasURLHD(){
        return (this.videoURLHD != null);
    }
    
    public void setVideoId(String vid){
        this.videoId = vid;
    }
    
    public String getVideoId(){
        return this.videoId;
    }
    
    public boolean isEmpty(){
        return !hasURLHD() && !hasURLSD() && !hasURLLD();
    }
    
    /**
     * Builds the copy with the constructor and direct field assignment rather than super.clone, so
     * the class needs no Cloneable declaration and this never throws; the copy shares the same
     * String references.
     */
    protected Object clone() throws CloneNotSupportedException{
        VideoURLResult clonedResult = new VideoURLResult();
        clonedResult.videoURLLD = this.videoURLLD;
        clonedResult.videoFormatLD = this.videoFormatLD;
        clonedResult.videoURLSD = this.videoURLSD;
        clonedResult.videoFormatSD = this.videoFormatSD;
        clonedResult.videoURLHD = this.videoURLHD;
        clonedResult.videoFormatHD = this.videoFormatHD;
        clonedResult.videoId = this.videoId;
        return clonedResult;
    }
    
    /**
     * Equality (and the hash code) compares only the three URLs. Formats and the video id are ignored.
     */
    public boolean equals(Object obj){
        // instanceof is false for null, so equals(null) returns false.
        if(!(obj instanceof VideoURLResult)) return false;
        VideoURLResult result = (VideoURLResult)obj;
        return sameUrl(this.videoURLLD, result.videoURLLD) && sameUrl(this.videoURLSD, result.videoURLSD) && sameUrl(this.videoURLHD, result.videoURLHD); 
    }

    public int hashCode(){
        // Hashes the same three fields that equals compares, so equal objects get equal hash
        // codes; Arrays.hashCode accepts null elements.
        return java.util.Arrays.hashCode(new String[] { this.videoURLLD, this.videoURLSD, this.videoURLHD });
    }

    // null-safe comparison of two URL strings by content
    private static boolean sameUrl(String first, String second){
        return first == null ? second == null : first.equals(second);
    }
    
    public String toString(){
        String string = "";
        // A null format prints as "null"; with only LD and HD set the result reads "LD(mp4): u1"
        // then a newline and "HD(flv): u3".
        if(hasURLLD()) string += "LD(" + this.videoFormatLD + "): " + this.videoURLLD + "\n";
        if(hasURLSD()) string += "SD(" + this.videoFormatSD + "): " + this.videoURLSD + "\n";
        if(hasURLHD()) string += "HD(" + this.videoFormatHD + "): " + this.videoURLHD + "\n";
        
        // trim drops the newline left after the last line, and a string with no levels present
        // becomes empty and is replaced below.
        string = string.trim();
        if(string.isEmpty()) string = "No URL is existed!";
        
        return string;
    }
}
