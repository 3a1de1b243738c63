package fleet.frontend.lang

import example.host.run

/** Runs [commands] on [marked] through the start's host, as a `.sample` file, and returns what it prints. */
fun start(marked: String, vararg commands: String): String = run(marked, "test.sample", commands.toList())
