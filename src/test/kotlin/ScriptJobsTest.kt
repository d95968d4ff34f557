package sh.asgard.frontier

import java.io.File
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.tabooproject.fluxon.runtime.FluxonRuntime
import sh.asgard.frontier.core.api.fn.FluxonLibrary
import sh.asgard.frontier.core.api.fn.FluxonLibrary.LoadResult.*
import sh.asgard.frontier.core.api.fn.FluxonShell
import sh.asgard.frontier.core.api.fn.FluxonText
import sh.asgard.frontier.env.util.EnvPath

/**
 * Creates any missing parent folders and returns the written file, so tests can pass it straight
 * on.
 */
fun File.write(path: String, text: String) = resolve(path).apply {
    parentFile.mkdirs()
    writeText(text)
}

class ScriptJobsTest {
    @TempDir
    lateinit var dir: File

    @BeforeEach
    fun reload() {
        EnvPath.dataFolder = dir
        FluxonLibrary.reload()
    }

    @Test
    fun `reload compiles the scripts folder and runs scripts by name`() {
        val unloaded = mutableListOf<Any?>()
        // Functions in the runtime's table are visible from every environment, so calc's unload
        // can call mark; each call records its first argument.
        FluxonRuntime.getInstance().functions["mark"] = { unloaded += it[0] }
        dir.write("Codex/syslib/math.fs", "def twice(x) = &x * 2")
        dir.write("Codex/scripts/a/calc.fs", "def unload() = mark('calc')\nreturn twice(&n) + 1")
        // An incomplete expression; reload must go on past it, and calling broken by name must
        // then give null.
        dir.write("Codex/scripts/broken.fs", "1 +")
        FluxonLibrary.reload()
        // calc is found by its file name even though it sits in subfolder a, and twice comes from
        // syslib: 5 * 2 + 1 = 11.
        assertEquals(11, FluxonLibrary("calc", mapOf("n" to 5)))
        assertNull(FluxonLibrary("broken", emptyMap()))
        assertTrue(dir.resolve("Codex/classes/calc").list()!!.single().endsWith(".class"))
        // Reloading unloads calc first, which runs its unload function exactly once.
        FluxonLibrary.reload()
        assertEquals(listOf("calc"), unloaded)
    }

    @Test
    fun `loadScriptFile adds one script once and refuses bad syntax`() {
        val environment = FluxonRuntime.getInstance().newEnvironment()
        val file = dir.write("one.fs", "'one'")
        assertEquals(SUCCESS, FluxonLibrary.loadScriptFile(file, environment))
        assertEquals(ALREADY_LOADED, FluxonLibrary.loadScriptFile(file, environment))
        // The parenthesis is never closed, so parsing fails.
        assertEquals(COMPILE_FAILED, FluxonLibrary.loadScriptFile(dir.write("bad.fs", "(1"), environment))
        assertEquals("one", FluxonLibrary("one", emptyMap()))
    }

    @Test
    fun `compileFile takes only fs files and writes to the given folder`() {
        val environment = FluxonRuntime.getInstance().newEnvironment()
        assertNull(FluxonLibrary.compileFile(dir.write("notes.txt", "1"), environment))
        // Only the .fs suffix is removed, so the inner dot of my.script stays in the id; the class
        // file is named after the compiled class, not the id.
        val compiled = FluxonLibrary.compileFile(dir.write("my.script.fs", "1"), environment, dir.resolve("out"))!!
        assertEquals("my.script", compiled.scriptId)
        assertTrue(dir.resolve("out/${compiled.result.className}.class").isFile)
    }

    @Test
    fun `shell evaluates with the caller's variables and gives null on errors`() {
        // The callback fills the environment before evaluation: 1 + 3 * 2 = 7, since * binds
        // tighter than +.
        assertEquals(7, FluxonShell.invoke("&a + &b * 2", false) {
            it.defineRootVariable("a", 1)
            it.defineRootVariable("b", 3)
        })
        assertNull(FluxonShell.invoke("1 +"))
        // Calling an unknown function is a runtime error, which gives null just as a syntax error
        // does.
        assertNull(FluxonShell.invoke("missing(1)"))
    }

    @Test
    fun `parsed text is plain or evaluated`() {
        assertEquals("word", FluxonShell.parse("word")())
        assertEquals(3, FluxonShell.parse("(1 + 2)")())
        // The parameter x is not counted; only p, read at the top level, is a referenced root
        // name.
        assertEquals(setOf("p"), FluxonShell.parse("def f(x) = &x\nf(&p)").referencedRootNames)
    }

    @Test
    fun `text expands nested expressions`() {
        // The inner expression inside the quotes expands first, to 2, so the outer one becomes 'a'
        // + '2'.
        assertEquals("a2!", FluxonText.transform("{{ 'a' + '{{ 1 + 1 }}' }}!"))
        val text = FluxonText.parse("Hi {{ &name }}, {{ open")
        // A start marker that is never closed stays as plain text.
        assertEquals("Hi Steve, {{ open", text.build { it.defineRootVariable("name", "Steve") })
    }
}
