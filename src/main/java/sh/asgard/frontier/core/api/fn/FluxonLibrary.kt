/*
 * Compiles Fluxon .fs script files into JVM classes, keeps them in a shared registry keyed by
 * script id, and runs them by name. compileFile needs classLoader, and reloadLibrary is what
 * creates it, so reloadLibrary must run before any script is compiled; reload does this by calling
 * it before reloadScript. reloadScript unloads and clears the registry, deletes previously dumped
 * classes, compiles the scripts folder in parallel, and then initialises every script.
 * loadScriptFile adds a single script without touching the others. Each compile writes its class
 * bytes to a folder named after the script id.
 */
package sh.asgard.frontier.core.api.fn

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.measureTime
import org.tabooproject.fluxon.Fluxon
import org.tabooproject.fluxon.compiler.CompileResult
import org.tabooproject.fluxon.interpreter.bytecode.FluxonClassLoader
import org.tabooproject.fluxon.parser.error.ParseException
import org.tabooproject.fluxon.runtime.Environment
import org.tabooproject.fluxon.runtime.FluxonRuntime
import org.tabooproject.fluxon.runtime.RuntimeScriptBase
import org.tabooproject.fluxon.runtime.library.LibraryLoader
import sh.asgard.frontier.env.util.EnvPath
import sh.asgard.frontier.env.util.deepDelete

object FluxonLibrary {
    enum class LoadResult {
        SUCCESS,
        ALREADY_LOADED,
        COMPILE_FAILED
    }

    lateinit var classLoader: FluxonClassLoader
    lateinit var libraryLoader: LibraryLoader

    /**
     * Shared registry of live scripts keyed by script id. invoke, loadScriptFile, reloadScript and
     * unloadScript all read or change it.
     */
    val scripts = ConcurrentHashMap<String, FluxonScript>()
    /**
     * The suffix makes every generated class name unique across compiles and reloads. For example,
     * compiling a file with stem foo twice yields F_foo_1 and then F_foo_2.
     */
    private val scriptClassId = AtomicLong(0)
    /**
     * An unknown name prints an error and returns null rather than throwing, so callers must
     * handle a null result.
     */
    operator fun invoke(name: String, vars: Map<String, Any>): Any? {
        val script = scripts[name] ?: run {
            System.err.print("[FluxonEnv] 没有找到脚本 $name")
            return null
        }
        return script(vars)
    }

    /**
     * All files share one environment. A file that fails to compile is skipped. The plain hash map
     * is written under a lock because the parallel stream writes to it from several threads. If
     * two files map to the same id, whichever thread writes last wins.
     */
    fun compileFolder(folder: File): MutableMap<String, FluxonScript> {
        val scripts = hashMapOf<String, FluxonScript>()
        val environment = FluxonRuntime.getInstance().newEnvironment()
        folder.walk().filter { it.extension == "fs" }.toList().parallelStream().forEach { file ->
            val compiled = compileFile(file, environment) ?: return@forEach
            synchronized(scripts) {
                scripts[compiled.scriptId] = compiled.script
            }
        }
        return scripts
    }

    /**
     * 编译单个 Fluxon 脚本文件。
     *
     * classOutputFolder 为 null 时使用默认的输出目录结构。
     */
    fun compileFile(file: File, environment: Environment, classOutputFolder: File? = null): FluxonCompiledFile? {
        // The extension check also runs for direct callers, not only for folder walks.
        if (file.extension != "fs") {
            System.err.print("[FluxonEnv] 编译脚本 ${file.path} 被拒绝：扩展名必须为 .fs，实际为 .${file.extension}")
            return null
        }
        val stem = file.toFluxonJvmClassStem()
        val className = "F_${stem}_${scriptClassId.incrementAndGet()}"
        try {
            val result = Fluxon.compile(file.readText(), className, environment, classLoader)
            val instance = result.createInstance(classLoader) as RuntimeScriptBase
            val id = file.toScriptId()
            // By default the output folder is Codex/classes/<id> under the data folder.
            val outputFolder = classOutputFolder ?: EnvPath.dataFolder
                .resolve("Codex/classes/${id}")
            dumpClasses(outputFolder, result, useClassOutput = classOutputFolder != null)
            val script = FluxonScript(id, file, instance)
            return FluxonCompiledFile(id, script, result)
        } catch (ex: ParseException) {
            System.err.print("[FluxonEnv] 编译脚本 ${file.path} 时发生错误:\n${ex.formatDiagnostic()}")
        } catch (ex: Throwable) {
            System.err.print("[FluxonEnv] 编译脚本 ${file.path} 时发生未处理错误，生成类名: $className")
            ex.printStackTrace()
        }
        return null
    }

    private fun dumpClasses(outputFolder: File, result: CompileResult, useClassOutput: Boolean) {
        // The old folder is wiped first so that stale inner-class files from an earlier compile do
        // not linger beside the new ones.
        if (outputFolder.exists()) outputFolder.deepDelete()
        if (useClassOutput) {
            result.dump(outputFolder.resolve("${result.className}.class"))
        } else {
            outputFolder.mkdirs()
            outputFolder.resolve("${result.className}.class").writeBytes(result.mainClass)
            // Inner classes are numbered by position, for example F_foo_3$0.class and
            // F_foo_3$1.class.
            result.innerClasses.forEachIndexed { index, bytes ->
                outputFolder.resolve(result.className + "\$" + index + ".class").writeBytes(bytes)
            }
        }
    }

    fun loadScriptFile(file: File, environment: Environment): LoadResult {
        val scriptId = file.toScriptId()
        // A registered id is never recompiled here; replacing a script goes through reloadScript.
        if (scripts.containsKey(scriptId)) {
            return LoadResult.ALREADY_LOADED
        }
        val compiledFile = compileFile(file, environment) ?: return LoadResult.COMPILE_FAILED
        scripts[compiledFile.scriptId] = compiledFile.script
        // init runs only after the script is in the registry.
        compiledFile.script.init()
        return LoadResult.SUCCESS
    }

    fun reload() {
        reloadLibrary()
        reloadScript()
    }

    fun reloadLibrary() {
        unloadLibrary()
        // A fresh loader is created on every reload, and every later compileFile call uses it.
        classLoader = FluxonClassLoader(FluxonLibrary::class.java.classLoader)
        libraryLoader = LibraryLoader(FluxonRuntime.getInstance(), classLoader)
        val time = measureTime {
            EnvPath.dataFolder.resolve("Codex/syslib")
                .walk()
                .forEach {
                    if (it.extension == "fs") {
                        libraryLoader.load(it.toPath())
                    }
                }
        }
        System.out.printf("[FluxonEnv] 已加载 ${libraryLoader.managedResults.size} 个系统库, 耗时: ${time}")
    }

    fun reloadScript() {
        unloadScript()
        val time = measureTime {
            // Dumped classes are cleared before the new compile writes its own.
            EnvPath.dataFolder.resolve("Codex/classes").deepDelete()

            scripts.putAll(compileFolder(EnvPath.dataFolder.resolve("Codex/scripts")))
        }
        // init runs only once every script from the folder has been registered.
        for (entry in scripts) {
            entry.value.init()
        }
        System.out.printf("[FluxonEnv] 已加载 ${libraryLoader.managedResults.size} 个系统库, ${scripts.size} 个脚本文件，耗时: ${time}")
    }

    private fun unloadLibrary() {
        // On the first reload no loader exists yet, so there is nothing to unload.
        if (::libraryLoader.isInitialized) libraryLoader.unloadManagedResults()
    }

    private fun unloadScript() {
        // Each script is unloaded before the registry is emptied.
        scripts.forEach { it.value.unload() }
        scripts.clear()
    }
}
