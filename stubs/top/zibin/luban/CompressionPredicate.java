/*
 * Part of the stand-in for Luban (top.zibin.luban, an image compressor not served by the registry;
 * see Luban.java): decides per source path whether it is compressed at all.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
