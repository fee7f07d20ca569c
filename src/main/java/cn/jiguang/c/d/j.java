/*
 * Fetches a two-entry string table once at class load, then acts as a Runnable that carries an
 * owner of type i, a Context, a name, a Bundle and an int type, and hands the name and extras to
 * one of the owner's handlers when run. Type 1 goes straight to the handler reached through
 * access$1600. Any other type is routed at run time by cn.jiguang.c.b.b.c() and then by the
 * owner's g_2 flag. When neither check passes, the task only logs, using the two table entries.
 */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class j implements Runnable {
    /**
     * Filled by the static initializer below; run reads entry 0 as the first log argument and
     * entry 1 as the message prefix.
     */
    private static final String[] z;
    final i owner;
    private String name;
    private Bundle extras;
    private Context context;
    private int type;

    // Decodes the obfuscated string table.
    static {
        String[] strings = new String[2];
        String encoded = "";
        int stage = -1;
        String[] result = strings;
        int index = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int done;
            if (length <= 1) {
                pos = 0;
                done = 0;
            } else {
                pos = 0;
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // Each character is XORed with one of five fixed values chosen by its
                        // position modulo 5, so the key pattern repeats every five characters.
                        switch (keyPos % 5) {
                            case 0:
                                key = 47;
                                break;
                            case 1:
                                key = 100;
                                break;
                            case 2:
                                key = 114;
                                break;
                            case 3:
                                key = 18;
                                break;
                            default:
                                key = 84;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    done = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // stage starts at -1, so the first finished string goes to slot 0 and the loop
                    // restarts for slot 1 with stage 0; the second string fills slot 1 and the
                    // array is published to z, ending the outer loop.
                    switch (stage) {
                        case 0:
                            strings[index] = value;
                            z = result;
                            break outer;
                        default:
                            strings[index] = value;
                            encoded = "";
                            index = 1;
                            strings = result;
                            stage = 0;
                            continue outer;
                    }
                }
                done = 0;
            }
        }
    }

    /**
     * Only stores references; nothing is checked or read until run, so the owner's state is
     * observed when the task executes, not when it is built.
     */
    public j(i owner, Context context, String name, Bundle extras, int type) {
        this.owner = owner;
        this.name = name;
        this.extras = extras;
        this.context = context;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.type == 1) {
            i.access$1600(this.owner, this.name, this.extras);
        } else {
            // The result of c() is taken at run time; when true, the context is passed along too
            // and g_2 is not consulted.
            if (cn.jiguang.c.b.b.c()) {
                i.access$2000(this.owner, this.context, this.name, this.extras);
            } else {
                // When g_2 is true, the task does the same hand-off as type 1 and then also passes
                // the context to f.a().a.
                if (this.owner.g_2) {
                    i.access$1600(this.owner, this.name, this.extras);
                    f.a().a(this.context);
                } else {
                    // Here g_2 is false, so the logged message is table entry 1 followed by
                    // "false".
                    cn.jiguang.d.d.i(j.z[0], new StringBuilder(j.z[1]).append(this.owner.g_2).toString());
                }
            }
        }
    }
}
