package com.jx.testsupport;

import java.io.File;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.ClassDetails;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.ClassNodeProvider;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests that save video pictures. The app writes them under the phone's
 * fixed path /storage/emulated/0/DCIM/Camera/jiexinxunluo (VideoActivity, VideoPlay); that folder
 * is not on the host and may not be made there. As a phone's emulated storage does, this runner
 * keeps /storage/emulated/0 in a host folder, target/phone/storage/emulated/0: in the app's classes
 * (com.jx.*) a File made from a path under it gets the host folder's path. Nothing else changes.
 */
public class VideoTestRunner extends RobolectricTestRunner {
	private static final String PHONE_STORAGE = "/storage/emulated/0/";
	/** The phone's root on the host. */
	public static final File PHONE = new File("target/phone").getAbsoluteFile();

	public VideoTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass, defaultInjector().bind(ClassInstrumentor.class, new PhoneStorage()).build());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("com.jx.").doNotAcquireClass(VideoTestRunner.class.getName()).build();
	}

	/** Where the host keeps a path of the phone; the app's File(String) calls pass through here. */
	public static String hostPath(String path) {
		return path != null && path.startsWith(PHONE_STORAGE) ? PHONE.getPath() + path : path;
	}

	/** The app's classes unchanged except for hostPath before each File(String); others as Robolectric does. */
	private static class PhoneStorage extends ClassInstrumentor {
		@Override
		public byte[] instrument(ClassDetails details, InstrumentationConfiguration config, ClassNodeProvider provider) {
			if (!details.getName().startsWith("com.jx.")) {
				return super.instrument(details, config, provider);
			}
			ClassNode node = new ClassNode();
			new ClassReader(details.getClassBytes()).accept(node, 0);
			for (MethodNode method : node.methods) {
				for (AbstractInsnNode insn : method.instructions.toArray()) {
					if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals("java/io/File")
							&& ((MethodInsnNode) insn).name.equals("<init>")
							&& ((MethodInsnNode) insn).desc.equals("(Ljava/lang/String;)V")) {
						method.instructions.insertBefore(insn, new MethodInsnNode(Opcodes.INVOKESTATIC,
								"com/jx/testsupport/VideoTestRunner", "hostPath", "(Ljava/lang/String;)Ljava/lang/String;", false));
					}
				}
			}
			ClassWriter writer = new ClassWriter(0);
			node.accept(writer);
			return writer.toByteArray();
		}
	}
}
