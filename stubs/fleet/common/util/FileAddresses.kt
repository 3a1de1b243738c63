// Stand-in of the host's fleet.common.util package for this module's start and tests.
package fleet.common.util

import fleet.api.FileAddress
import fleet.api.FileDescriptor

fun getFileAddress(fileDescriptor: FileDescriptor): FileAddress? = FileAddress(fileDescriptor.path)
