// Part of the host stand-in: gives getControl the control class that its caller casts the result to, read from the caller's bytecode.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import kd.bos.form.control.Control;

public final class ControlTypes {
    private static final Map<String, Class<?>> CACHE = new HashMap<>();

    private ControlTypes() {
    }

    /** The Control subclass that the nearest plug-in frame casts a getControl result to, or Control. */
    public static Class<?> castType() {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            String cls = frame.getClassName();
            if (cls.startsWith("kd.bos.") || cls.startsWith("host.") || cls.startsWith("java.")
                    || cls.startsWith("jdk.") || cls.startsWith("sun.")) {
                continue;
            }
            String where = cls + "#" + frame.getMethodName() + "#" + frame.getLineNumber();
            return CACHE.computeIfAbsent(where, k -> read(cls, frame.getMethodName(), frame.getLineNumber()));
        }
        return Control.class;
    }

    private static Class<?> read(String cls, String method, int line) {
        String[] found = new String[1];
        try (InputStream in = ControlTypes.class.getClassLoader().getResourceAsStream(cls.replace('.', '/') + ".class")) {
            if (in == null) {
                return Control.class;
            }
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                    if (!name.equals(method)) {
                        return null;
                    }
                    return new MethodVisitor(Opcodes.ASM9) {
                        private int current;
                        private boolean afterCall;

                        @Override
                        public void visitLineNumber(int number, Label start) {
                            current = number;
                        }

                        @Override
                        public void visitMethodInsn(int op, String owner, String name, String d, boolean itf) {
                            afterCall = current == line && name.equals("getControl") && found[0] == null;
                        }

                        @Override
                        public void visitTypeInsn(int op, String type) {
                            if (afterCall && op == Opcodes.CHECKCAST) {
                                found[0] = type.replace('/', '.');
                            }
                            afterCall = false;
                        }

                        @Override
                        public void visitInsn(int op) {
                            afterCall = false;
                        }

                        @Override
                        public void visitVarInsn(int op, int var) {
                            afterCall = false;
                        }
                    };
                }
            }, ClassReader.SKIP_FRAMES);
            if (found[0] != null) {
                Class<?> type = Class.forName(found[0]);
                if (Control.class.isAssignableFrom(type)) {
                    return type;
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read " + cls, e);
        }
        return Control.class;
    }
}
