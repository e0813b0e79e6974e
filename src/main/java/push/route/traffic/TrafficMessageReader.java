/*
 * Reads and writes a small list of strings kept in a file cache under a "pushtraffic" folder.
 * parseCached loads the file for a key, checks its header and accepts only unencrypted data. It
 * then decodes the data with one of two tree decoders, chosen by the format byte, and fills the
 * given bean from the tree. saveString reloads the list into the shared messageCache bean, drops
 * the oldest entries, appends the new string, encodes the tree and writes it back with a header.
 * It finishes by clearing the list.
 */
package push.route.traffic;

import android.util.Log;

import app.tree.codec.ByteData;
import app.tree.codec.CompactTreeDecoder;
import app.tree.codec.CountingDataWriter;
import app.javamodel.codec.DecodedPayload;
import app.javamodel.codec.NodeEncoder;
import app.tree.codec.TreeCursor;
import app.tree.codec.TreeDecoder;
import app.tree.codec.TreeNode;
import push.protocol.header.MessageHeader;
import app.javamodel.core.MessageCache;
import app.javamodel.store.DataStore;
import app.javamodel.store.FileDataStore;
import app.packages.CommonUtils;
import app.share.bean.StringBean;
import app.share.bean.StringListBean;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Stack;

public class TrafficMessageReader {
    public StringListBean messageCache = new StringListBean();

    /**
     * Returns true only when a file was found, decoded, and parseNode succeeded. A blank key, null
     * node, missing file, invalid header, format above 1 or non-zero encryption type gives false,
     * except encryption type 1, which throws.
     */
    public boolean parseCached(String cacheKey, StringListBean node) {
        boolean result = false;
        if (!CommonUtils.isBlankString(cacheKey) && node != null) {
            MessageCache cache = MessageCache.createDefault();
            DataStore store = cache.store;
            // The folder name depends on whether the cache is enabled. saveString builds it the
            // same way, so reads and writes use the same folder.
            String dirName = cache.enabled ? MessageCache.buildPath("pushtraffic") : "pushtraffic";
            DataStore.Entry entry = ((FileDataStore) store).read(dirName, cacheKey, 0, false);
            byte[] rawData = entry.mData;
            DecodedPayload decoded;
            if (rawData != null) {
                byte[] payload;
                // A file without a valid header is treated as undecodable instead of being read as
                // raw bytes.
                if (MessageHeader.isValid(rawData)) {
                    byte encryptType = MessageHeader.getEncoding(rawData);
                    byte encryptKeyType = MessageHeader.getEncryptKeyType(rawData);
                    // Only unencrypted payloads can be read here
                    if (encryptType != 0) {
                        if (encryptType == 1) {
                            throw new RuntimeException("no appropriate handler for encrypt type:" + (int) encryptType + " !");
                        }
                        if (CommonUtils.isDebug()) {
                            CommonUtils.logMessage("error, not support encrypt type: " + (int) encryptType);
                        }
                        payload = null;
                    } else {
                        // The whole file, header bytes included, is passed on as the payload. The
                        // type byte is read from the header separately.
                        payload = rawData;
                    }
                    if (payload == null) {
                        CommonUtils.logMessage("please check why javamodel decoded fail, encryptType = " + (int) encryptType
                                + ", encryptKeyType = " + (int) encryptKeyType);
                    }
                } else {
                    payload = null;
                }
                if (payload != null) {
                    decoded = new DecodedPayload(MessageHeader.getType(rawData), payload, entry.tempFile);
                } else {
                    Log.e("EncryptionHandler", "decode error !", new Throwable());
                    decoded = null;
                }
            } else {
                decoded = null;
            }
            if (decoded == null) {
                return false;
            }
            if (decoded.mData != null) {
                byte format = decoded.format;
                // Formats above 1 are not decoded. Their temporary file is only marked for
                // deletion, and the result stays false.
                if (1 < format) {
                    if (decoded.tempFile != null) {
                        decoded.tempFile.deleteOnExit();
                    }
                } else {
                    TreeNode innerNode = null;
                    TreeDecoder treeDecoder;
                    // Format 1 is read node by node into the decoder's root, and lower formats are
                    // read through an index table. Either failure is logged and leaves innerNode
                    // null.
                    if (format == 1) {
                        treeDecoder = new TreeDecoder();
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decoded.mData);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        try {
                            treeDecoder.readNodes(dataInputStream, treeDecoder.root, false);
                            innerNode = treeDecoder.root;
                        } catch (Exception ex) {
                            Log.e("BoParser", "parseFrom exception", ex);
                        } finally {
                            // Both streams are closed even when decoding throws.
                            app.util.CommonUtils.closeQuietly(byteArrayInputStream);
                            app.util.CommonUtils.closeQuietly(dataInputStream);
                        }
                    } else {
                        CompactTreeDecoder compactTreeDecoder = new CompactTreeDecoder();
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decoded.mData);
                        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                        try {
                            compactTreeDecoder.readIndexTable(dataInputStream, compactTreeDecoder.root);
                            innerNode = compactTreeDecoder.root;
                        } catch (Exception ex) {
                            Log.e("BeanParser", "bean parseFrom exception", ex);
                            CommonUtils.logMessage("javamodel parseFrom exception " + ex.toString());
                        } finally {
                            app.util.CommonUtils.closeQuietly(byteArrayInputStream);
                            app.util.CommonUtils.closeQuietly(dataInputStream);
                        }
                    }
                    if (innerNode != null) {
                        try {
                            // An exception from the bean's own parsing is logged, and the result
                            // stays false.
                            result = node.parseNode(innerNode);
                        } catch (Exception ex) {
                            Log.e("Bean", "parse struct exception", ex);
                            CommonUtils.logMessage("parse struct exception: " + ex.getMessage());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * maxCount caps the stored list. For example, with maxCount 3 and three stored strings, the
     * oldest is removed before the new one is appended, leaving three.
     */
    public void saveString(String cacheKey, String saveStr, int maxCount) {
        // The return value is ignored. When nothing is cached, the list keeps what it holds, which
        // is empty after any earlier call because of the clear at the end.
        parseCached(cacheKey, this.messageCache);
        ArrayList<StringBean> beanList = this.messageCache.strings;
        while (beanList.size() >= maxCount) {
            beanList.remove(0);
        }
        StringBean bean = new StringBean();
        Stack<TreeNode> stack = null;
        // A null saveStr is stored as an entry with a null string.
        bean.string = (saveStr == null ? null : ByteData.fromString(saveStr));
        beanList.add(bean);
        TreeCursor cursor = this.messageCache;
        if (!CommonUtils.isBlankString(cacheKey) && cursor != null) {
            MessageCache cache = MessageCache.createDefault();
            TreeNode node = cursor.getNode();
            cursor.leave(node);
            CountingDataWriter writer = new CountingDataWriter();
            byte[] data = null;
            try {
                // Collect the node and its ancestors so they are encoded root first
                if (node.parent != null && !node.dirty) {
                    stack = new Stack<>();
                    TreeNode current = node;
                    do {
                        current.dirty = true;
                        stack.push(current);
                        current = current.parent;
                    } while (current != null);
                }
                if (stack != null) {
                    // The ancestor chain is framed by the two marker ints written before and after
                    // it.
                    writer.writeInt(2048);
                    while (!stack.empty()) {
                        TreeNode childNode = stack.pop();
                        NodeEncoder.encodeNode(childNode.mId, childNode.getDescriptor(), childNode, writer);
                    }
                    writer.writeInt(-2048);
                } else {
                    NodeEncoder.encodeNode(node.mId, node.getDescriptor(), node, writer);
                }
                // If encoding throws, data stays null and nothing is written.
                data = writer.toByteArray();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                app.util.CommonUtils.closeQuietly(writer);
            }
            try {
                // A cache set to any non-zero encryption type is never written. Only type 0 is
                // stored, which matches what parseCached can read.
                if (cache.encryptType != 0) {
                    CommonUtils.logMessage("no encrypt handler for type: " + (int) cache.encryptType);
                } else if (data != null) {
                    // Written where parseCached reads: the same folder, with a header naming the
                    // tree format.
                    String dirName = cache.enabled ? MessageCache.buildPath("pushtraffic") : "pushtraffic";
                    ((FileDataStore) cache.store).write(dirName, cacheKey, MessageHeader.build((byte) 1, cache.encryptType, cache.encryptKeyType), data);
                }
            } catch (Throwable ex) {
                // Write failures are only printed, and the list is still cleared afterwards.
                ex.printStackTrace();
            }
        }
        // Clearing leaves messageCache empty between calls, so the next saveString starts from
        // what parseCached loads.
        beanList.clear();
    }
}
