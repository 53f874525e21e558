package com.evtetec.db;

import java.util.UUID;

/**
 * 主键生成器: 每次 toString() 返回一个新的 32 位十六进制的唯一标识
 */
class UUIDGenerator {

    public String toString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
