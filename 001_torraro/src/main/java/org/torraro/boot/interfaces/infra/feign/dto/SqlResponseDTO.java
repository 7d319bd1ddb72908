/*
 * Holds the result of one SQL execution: the SQL text, its rows as column-to-value maps, a success
 * flag and an error message. Objects come from the no-arg constructor, empty(), the all-args
 * constructor or the builder below. Lombok generates the accessors, equals and hashCode.
 */
package org.torraro.boot.interfaces.infra.feign.dto;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * SQL响应DTO
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class SqlResponseDTO {

	public static SqlResponseDTO empty(){
		return new SqlResponseDTO();
	}

	public static SqlResponseBuilder builder(){
		return new SqlResponseBuilder();
	}

	private String sql;
	private List<Map<String,Object>> data;
	/**
	 * Only the no-arg constructor, and so empty(), keeps this default of true. build() replaces it
	 * with the builder's own value.
	 */
	private Boolean isSuccess=true;
	private String error;

	@Override
	public String toString(){
		// Labels the output SqlResponse rather than SqlResponseDTO.
		return "SqlResponse(sql=" + getSql() + ", data=" + getData() + ", isSuccess=" + getIsSuccess()
				+ ", error=" + getError() + ")";
	}

	/**
	 * 构建器，未设置的 isSuccess 为 null
	 */
	public static class SqlResponseBuilder {
		private String sql;
		private List<Map<String,Object>> data;
		private Boolean isSuccess;
		private String error;

		SqlResponseBuilder(){
		}

		public SqlResponseBuilder sql(final String sql){
			this.sql = sql;
			return this;
		}

		public SqlResponseBuilder data(final List<Map<String,Object>> data){
			this.data = data;
			return this;
		}

		public SqlResponseBuilder isSuccess(final Boolean isSuccess){
			this.isSuccess = isSuccess;
			return this;
		}

		public SqlResponseBuilder error(final String error){
			this.error = error;
			return this;
		}

		public SqlResponseDTO build(){
			// The arguments must follow the field order sql, data, isSuccess, error. Both ends are
			// Strings, so swapping sql and error would still compile.
			return new SqlResponseDTO(sql, data, isSuccess, error);
		}

		@Override
		public String toString(){
			return "SqlResponse.SqlResponseBuilder(sql=" + sql + ", data=" + data + ", isSuccess=" + isSuccess
					+ ", error=" + error + ")";
		}
	}
}
