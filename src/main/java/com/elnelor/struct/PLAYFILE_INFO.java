/*
 * Plain holder for one playable file with its config size, duration and lock, download and mark
 * flags.
 */
package com.elnelor.struct;

public class PLAYFILE_INFO {
    public String bookConfig;
    public String title;
    public String filename;
    public String duration;
    public String subtitle;
    public int configSize;
    public int tag;
    public boolean lock;
    public boolean localDown;
    public boolean mark;
}
