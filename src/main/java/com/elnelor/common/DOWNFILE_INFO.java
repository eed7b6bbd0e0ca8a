/*
 * Plain holder grouping a file name, status, size, server path and flag.
 */
package com.elnelor.common;

class DOWNFILE_INFO{
    public String filename;
    public int status;
    public int size;
    public String serverPath;
    public boolean newflag;
}
