-- 每次启动时执行：建表（已存在则跳过）并写入平台管理员种子账号

CREATE TABLE IF NOT EXISTS t_balance_change_detail (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    amount DECIMAL(12,2),
    type VARCHAR(255),
    current_balance DECIMAL(12,2),
    before_balance DECIMAL(12,2),
    after_balance DECIMAL(12,2),
    change_scene VARCHAR(255),
    related_order_id BIGINT,
    related_order_no VARCHAR(255),
    external_order_no VARCHAR(255),
    operator_id BIGINT,
    remark TEXT,
    change_time DATETIME,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_balance (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    amount DECIMAL(12,2),
    total_recharge_amount DECIMAL(12,2),
    last_recharge_time DATETIME,
    last_update_time DATETIME,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_cart (
    id BIGINT NOT NULL AUTO_INCREMENT,
    quantity INT,
    user_id BIGINT,
    is_delete INT NOT NULL DEFAULT 0,
    product_id BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_comment (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    shop_id BIGINT,
    product_id BIGINT,
    comment_content TEXT,
    parent_comment_id BIGINT,
    is_delete INT NOT NULL DEFAULT 0,
    like_count INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_coupon (
    id BIGINT NOT NULL AUTO_INCREMENT,
    coupon_code VARCHAR(255),
    coupon_name VARCHAR(255),
    coupon_type INT,
    discount_value DECIMAL(12,2),
    min_amount DECIMAL(12,2),
    reduce_amount DECIMAL(12,2),
    total_count INT,
    used_count INT NOT NULL DEFAULT 0,
    start_time DATETIME,
    end_time DATETIME,
    status INT,
    shop_id BIGINT,
    coupon_scene VARCHAR(255),
    required_vip_level VARCHAR(255),
    auto_match INT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_coupon_tag (
    id BIGINT NOT NULL AUTO_INCREMENT,
    coupon_id BIGINT,
    tag_id BIGINT,
    is_available INT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_effect_diagram (
    id BIGINT NOT NULL AUTO_INCREMENT,
    product_id BIGINT,
    category VARCHAR(255),
    image_file_ids TEXT,
    description TEXT,
    price DECIMAL(12,2),
    duration VARCHAR(255),
    tag VARCHAR(255),
    is_delete INT NOT NULL DEFAULT 0,
    like_count INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_login_identity (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    login_method VARCHAR(255),
    input_value VARCHAR(255),
    input_time DATETIME,
    status INT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_nail_artist_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    is_delete INT NOT NULL DEFAULT 0,
    status INT,
    identity VARCHAR(255),
    experience INT,
    skills TEXT,
    rating DECIMAL(12,2),
    portfolio TEXT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_object_storage_file (
    id BIGINT NOT NULL AUTO_INCREMENT,
    file_name VARCHAR(255),
    file_url TEXT,
    status INT,
    delete_time DATETIME,
    recycle_time DATETIME,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_order (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_no VARCHAR(255),
    user_id BIGINT,
    shop_id BIGINT,
    total_amount DECIMAL(12,2),
    actual_amount DECIMAL(12,2),
    coupon_id BIGINT,
    user_coupon_id BIGINT,
    coupon_source_type VARCHAR(255),
    status INT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_order_item (
    id BIGINT NOT NULL AUTO_INCREMENT,
    product_id BIGINT,
    price DECIMAL(12,2),
    appointment_time DATETIME,
    order_id BIGINT,
    is_delete INT NOT NULL DEFAULT 0,
    artist_id BIGINT,
    quantity INT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_permission (
    id BIGINT NOT NULL AUTO_INCREMENT,
    permission_code VARCHAR(255),
    permission_name VARCHAR(255),
    permission_group VARCHAR(255),
    description TEXT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_product (
    id BIGINT NOT NULL AUTO_INCREMENT,
    shop_id BIGINT,
    title VARCHAR(255),
    description TEXT,
    image_file_ids TEXT,
    price DECIMAL(12,2),
    tags TEXT,
    like_count INT NOT NULL DEFAULT 0,
    collect_count INT NOT NULL DEFAULT 0,
    approximate_duration VARCHAR(255),
    bookable_artists TEXT,
    available_coupons TEXT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_product_like (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    product_id BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_shop (
    id BIGINT NOT NULL AUTO_INCREMENT,
    shop_name VARCHAR(255),
    description TEXT,
    address VARCHAR(255),
    business_hours TEXT,
    cover_image_file_id BIGINT,
    image_file_ids TEXT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_tag (
    id BIGINT NOT NULL AUTO_INCREMENT,
    tag_name VARCHAR(255),
    text_color VARCHAR(255),
    bg_color VARCHAR(255),
    border_color VARCHAR(255),
    shop_id BIGINT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_user_coupon (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    coupon_id BIGINT,
    status INT,
    obtain_time DATETIME,
    is_delete INT NOT NULL DEFAULT 0,
    use_time DATETIME,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_user (
    id BIGINT NOT NULL AUTO_INCREMENT,
    account VARCHAR(255),
    password VARCHAR(255),
    nickname VARCHAR(255),
    avatar TEXT,
    phone VARCHAR(255),
    phone_verified INT NOT NULL DEFAULT 0,
    email VARCHAR(255),
    email_verified INT NOT NULL DEFAULT 0,
    signature VARCHAR(255),
    type INT,
    status INT,
    shop_id BIGINT,
    level VARCHAR(255),
    vip_id BIGINT,
    is_delete INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_user_permission (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    permission_id BIGINT,
    create_by BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_vip_benefit (
    id BIGINT NOT NULL AUTO_INCREMENT,
    benefit_info TEXT,
    required_vip_level VARCHAR(255),
    level_rank INT,
    recharge_threshold DECIMAL(12,2),
    status INT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_vip_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    vip_level VARCHAR(255),
    start_time DATETIME,
    expire_time DATETIME,
    activation_method VARCHAR(255),
    benefit_id BIGINT,
    manual_override INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS t_wishlist (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    product_id BIGINT,
    create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

-- 平台管理员种子账号（admin / admin123），首个后台账号只能由此而来
INSERT IGNORE INTO t_user (id, account, password, nickname, type, status, level, vip_id, is_delete)
VALUES (1, 'admin', '$2a$10$08KGUgk4cVtqxyGO4gqutOGSOg75lCQ4LO9uv0TTY6ZEUg.F8YZqu', '平台管理员', 4, 1, '普通', 0, 0);
