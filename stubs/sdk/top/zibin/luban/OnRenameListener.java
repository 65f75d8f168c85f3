/* Stand-in for Luban's rename listener (see Luban): the name of the output file. */
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
