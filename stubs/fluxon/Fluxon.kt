// Stand-in for the Fluxon script library, which no registry here serves: it interprets a small
// subset of the language (see README) instead of compiling it to bytecode.
package org.tabooproject.fluxon

import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes.*
import org.tabooproject.fluxon.compiler.CompilationContext
import org.tabooproject.fluxon.compiler.CompileResult
import org.tabooproject.fluxon.interpreter.bytecode.FluxonClassLoader
import org.tabooproject.fluxon.parser.ParsedScript
import org.tabooproject.fluxon.parser.Parser
import org.tabooproject.fluxon.runtime.Environment

object Fluxon {
    private const val BASE = "org/tabooproject/fluxon/runtime/RuntimeScriptBase"

    fun parse(context: CompilationContext, environment: Environment): ParsedScript =
        Parser(context.source, context.isForceLocalVariables).parse()

    // The class only hands its source to RuntimeScriptBase, which evaluates it.
    fun compile(source: String, className: String, environment: Environment, classLoader: FluxonClassLoader): CompileResult {
        parse(CompilationContext(source), environment)
        val writer = ClassWriter(0)
        writer.visit(V17, ACC_PUBLIC or ACC_SUPER, className, null, BASE, null)
        val init = writer.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null)
        init.visitCode()
        init.visitVarInsn(ALOAD, 0)
        init.visitLdcInsn(source)
        init.visitMethodInsn(INVOKESPECIAL, BASE, "<init>", "(Ljava/lang/String;)V", false)
        init.visitInsn(RETURN)
        init.visitMaxs(2, 1)
        init.visitEnd()
        writer.visitEnd()
        return CompileResult(className, writer.toByteArray())
    }
}
